[
 {
  "advTitle": "Driver wanted",
  "advDesc": "Full-time delivery driver, licence required.",
  "advImage": "http://www.ads-host.example/images/purple.png",
  "advPostedDate": "2026-12-01"
 },
 {
  "advTitle": "Shop assistant",
  "advDesc": "Part-time work on weekends.",
  "advImage": "http://www.ads-host.example/images/pink.png",
  "advPostedDate": "2026-12-02"
 }
]
