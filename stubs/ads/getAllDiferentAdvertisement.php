[
 {
  "advTitle": "Lost cat",
  "advDesc": "Grey cat lost near the park, reward offered.",
  "advImage": "http://www.ads-host.example/images/black.png",
  "advPostedDate": "2026-12-01"
 },
 {
  "advTitle": "Guitar lessons",
  "advDesc": "Lessons for beginners, any age.",
  "advImage": "http://www.ads-host.example/images/yellow.png",
  "advPostedDate": "2026-12-02"
 }
]
